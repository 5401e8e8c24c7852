// Stand-in for Amazon DynamoDB: the served npm package dynalite (in memory) on 127.0.0.1, with the
// three tables as the mapped classes of com.ralvavan.dp.cache declare them (hash and range keys, the
// local secondary index modification_date-index with projection ALL).
// Run: node stubs/servers/dynamodb.js [port]   (no port: a free one); prints the address when ready.
const http = require('http');
const dynalite = require('dynalite');

const key = (name, type) => ({ AttributeName: name, KeyType: type });
const attribute = (name, type) => ({ AttributeName: name, AttributeType: type || 'S' });
const throughput = { ReadCapacityUnits: 5, WriteCapacityUnits: 5 };
const tables = [
    { TableName: 'ApplicationCaches', KeySchema: [key('app_cache_id', 'HASH')],
        AttributeDefinitions: [attribute('app_cache_id')] },
    { TableName: 'ReferenceCaches', KeySchema: [key('id', 'HASH'), key('ref_id', 'RANGE')],
        AttributeDefinitions: [attribute('id'), attribute('ref_id')] },
    { TableName: 'Annotations', KeySchema: [key('parent', 'HASH'), key('item_id', 'RANGE')],
        AttributeDefinitions: [attribute('parent'), attribute('item_id'), attribute('modification_date', 'N')],
        LocalSecondaryIndexes: [{ IndexName: 'modification_date-index',
            KeySchema: [key('parent', 'HASH'), key('modification_date', 'RANGE')], Projection: { ProjectionType: 'ALL' } }] },
];

function createTable(port, table) {
    return new Promise((resolve, reject) => {
        const request = http.request({ host: '127.0.0.1', port: port, method: 'POST', path: '/', headers: {
            'Content-Type': 'application/x-amz-json-1.0', 'X-Amz-Target': 'DynamoDB_20120810.CreateTable',
            'X-Amz-Date': '20200101T000000Z',
            'Authorization': 'AWS4-HMAC-SHA256 Credential=local/20200101/us-east-1/dynamodb/aws4_request, SignedHeaders=host, Signature=0' } },
            (response) => {
                let body = '';
                response.on('data', (chunk) => body += chunk);
                response.on('end', () => response.statusCode == 200 ? resolve() : reject(new Error(body)));
            });
        request.on('error', reject);
        request.end(JSON.stringify(Object.assign({ ProvisionedThroughput: throughput }, table)));
    });
}

const server = dynalite({ createTableMs: 0, deleteTableMs: 0, updateTableMs: 0 });
server.listen(Number(process.argv[2] || 0), '127.0.0.1', async () => {
    const port = server.address().port;
    for (const table of tables) {
        await createTable(port, table);
    }
    console.log('DynamoDB stand-in listening at: http://127.0.0.1:' + port + '/');
});
